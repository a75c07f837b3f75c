// Stand-in for the maker's database library: the entities a query gives.
package kotlinx.dnq.query

import kotlinx.dnq.XdEntity

class XdQuery<out T : XdEntity>(private val items: List<T>) : Iterable<T> by items
