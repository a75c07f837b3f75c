// Stand-in for the maker's database library: what a link does when its target is deleted.
package kotlinx.dnq.link

enum class OnDeletePolicy { CASCADE }
