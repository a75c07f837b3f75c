/*
 * Exposes TeamCity integration settings as a REST entity whose values live as primitive properties
 * on the parent processor's database entity. Getters rebuild the build config and project from
 * stored id and name pairs on every access. updateFrom writes back only the fields the incoming
 * entity provides. Most members need a non-null parent.
 */
package jetbrains.youtrack.integration.teamcity.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.Entity

open class Teamcity(@get:JsonIgnore val parent: TeamcityChangesProcessor? = null) : Entity() {

    override val id: String get() = "teamcity"
    open val lastChangeId: Long? get() = prop<Long>("teamcityLastChangeId")

    /**
     * A fresh TeamcityBuildConfig is built on each read, so changing the returned object does not
     * touch the stored properties.
     */
    open val buildType: TeamcityBuildConfig get() = TeamcityBuildConfig(prop("teamcityBuildTypeId"), prop("teamcityBuildTypeName"))

    open val lastBuild: TeamcityBuild? get(){
        return TeamcityBuild(this)
    }

    open val project: TeamcityProject get() = TeamcityProject(prop("teamcityProjectId"), prop("teamcityProjectName"), null, parent!!)

    // Reads a primitive property stored on the parent processor's database entity
    inline fun <reified Type : Comparable<*>> prop(name: String): Type? =
            PrimitiveAssociationSemantics.get(parent!!.entity, name, Type::class.java, null) as Type?

    public override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The setters below write straight to the parent entity, so each provided field is stored
        // as soon as it is checked.
        fun setProjectId(value: String?) = PrimitiveAssociationSemantics.set(parent!!.entity, "teamcityProjectId", value, String::class.java)
        fun setProjectName(value: String?) = PrimitiveAssociationSemantics.set(parent!!.entity, "teamcityProjectName", value, String::class.java)
        fun setBuildTypeId(value: String?) = PrimitiveAssociationSemantics.set(parent!!.entity, "teamcityBuildTypeId", value, String::class.java)
        fun setBuildTypeName(value: String?) = PrimitiveAssociationSemantics.set(parent!!.entity, "teamcityBuildTypeName", value, String::class.java)

        // A non-Teamcity source gets only the base-class update.
        if (that !is Teamcity) return
        // Each id and name is written only when the source reports providing it, so absent fields
        // keep their stored values.
        if (that.provides(Teamcity::project)) {
            if (that.project.provides(TeamcityProject::id)) setProjectId(that.project.id)
            if (that.project.provides(TeamcityProject::name)) setProjectName(that.project.name)
        }
        if (that.provides(Teamcity::buildType)) {
            if (that.buildType.provides(TeamcityBuildConfig::id)) setBuildTypeId(that.buildType.id)
            if (that.buildType.provides(TeamcityBuildConfig::name)) setBuildTypeName(that.buildType.name)
        }
    }

    /**
     * With no parent, access is granted.
     */
    open fun canAccess() = parent?.canAccess() ?: true
}
