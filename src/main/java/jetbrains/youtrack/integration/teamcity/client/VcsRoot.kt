/*
 * Binds a vcs-root element with its properties, and defines equality by id and version together
 * through fqId.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "vcs-root")
@XmlAccessorType(XmlAccessType.FIELD)
class VcsRoot {
    @XmlAttribute
    var id: Long? = null

    @XmlAttribute
    var name: String? = null

    @XmlAttribute
    var vcsName: String? = null

    @XmlAttribute
    var version: Long = 0

    @XmlElement
    var properties: Properties? = null

    /**
     * Builds one key from id and version, so id 5 with version 3 gives "id:5,ver:3", and a null id
     * gives "id:null".
     */
    val fqId: String
        get() = "id:$id,ver:$version"

    override fun hashCode(): Int {
        return fqId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is VcsRoot) return false

        return fqId == other.fqId
    }

    /**
     * A nested reference form with only name and href, used by VcsRootEntry and VcsRoots.
     */
    @XmlRootElement(name = "vcs-root")
    @XmlAccessorType(XmlAccessType.FIELD)
    class VcsRootRef {
        @XmlAttribute
        var name: String? = null

        @XmlAttribute
        var href: String? = null
    }
}
