// Stand-in for the host tracker: a plug-in's sub-resource of a host entity, under its path.
package jetbrains.charisma.plugin

interface PluginResource<T> {
    val path: String
}
