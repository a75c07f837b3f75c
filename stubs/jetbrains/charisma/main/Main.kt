// Stand-in for the host tracker: its store provider, and the stored entity under a REST entity.
package jetbrains.charisma.main

import jetbrains.exodus.entitystore.Store
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.properties.ReadOnlyProperty

val gapStoreProvider = { Store }

fun <T : XdEntity> entityDelegate() = ReadOnlyProperty<DatabaseEntity, T> { owner, _ -> owner.entity.toXd() }
