// Stand-in for the host tracker's REST layer: a resource that lists entities.
package jetbrains.gap.resource.components

interface SequenceGetter<T> {
    val all: Sequence<T>
}
