/*
 * Maps a build element to and from Kotlin through JAXB field binding, so each annotated field is
 * read or written directly rather than through getters. Nested elements unmarshal into Changes,
 * IssueUsages, BuildTypeRef, BuildProperty and further Build objects, which gives a tree that
 * mirrors the XML.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "build")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class Build {
    @XmlAttribute
    var id: Long = 0

    @XmlAttribute
    var number: String? = null

    @XmlAttribute
    var status: String? = null

    @XmlAttribute
    var pinned: Boolean = false

    @XmlAttribute
    var href: String? = null

    @XmlAttribute
    var defaultBranch: Boolean = false

    @XmlAttribute
    var branchName: String? = null

    @XmlElement
    var changes: Changes? = null

    @XmlElement(name = "relatedIssues")
    var relatedIssues: IssueUsages? = null

    /**
     * buildType and startDate are lateinit, so reading either one throws if its element was
     * missing from the XML, whereas absent attributes above keep 0, false or null.
     */
    @XmlElement
    lateinit var buildType: BuildTypeRef

    @XmlElement
    lateinit var startDate: String

    @XmlElement
    var finishDate: String? = null

    @XmlElement
    var tags: List<String>? = null

    @XmlElement(name = "property")
    var properties: List<BuildProperty>? = null

    /**
     * Each dependencyBuild child becomes a full Build, so this nesting can recurse as deep as the
     * XML goes.
     */
    @XmlElement(name = "dependencyBuild")
    var buildDependencies: List<Build>? = null

    @XmlAccessorType(
        XmlAccessType.FIELD
    )
    class BuildProperty {
        @XmlAttribute
        var name: String? = null

        @XmlAttribute
        var value: String? = null

        constructor()

        constructor(name: String?, value: String?) {
            this.name = name
            this.value = value
        }
    }
}
