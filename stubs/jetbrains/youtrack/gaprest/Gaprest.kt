// Stand-in for the host tracker's REST layer: the store its resources read.
package jetbrains.youtrack.gaprest

import jetbrains.exodus.entitystore.Store

val transientEntityStore = Store
