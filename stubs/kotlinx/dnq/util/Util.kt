// Stand-in for the maker's database library: whether a property changed in the running transaction.
package kotlinx.dnq.util

import jetbrains.exodus.entitystore.Store
import kotlinx.dnq.XdEntity
import kotlin.reflect.KProperty1

fun <R : XdEntity> R.hasChanges(property: KProperty1<R, *>): Boolean = Store.hasChanges(entity, property.name)
