// Stand-in for the host tracker: its store container and its transactions over the in-memory store.
package jetbrains.youtrack.core.legacy

import jetbrains.exodus.entitystore.Store

object LegacyStoreContainer

fun <T> transactional(block: () -> T): T = Store.transactional(block)
