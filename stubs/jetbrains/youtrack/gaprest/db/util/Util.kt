// Stand-in for the host tracker's REST layer: the stored entity that a REST reference names.
package jetbrains.youtrack.gaprest.db.util

import jetbrains.exodus.entitystore.Store
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity

fun <T : DatabaseEntity> T.find(): T? = id?.let { jetbrains.youtrack.gaprest.db.find<T, XdEntity>(Store, javaClass, it) }
