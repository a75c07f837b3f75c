/*
 * Binds a user element: the identity and login attributes, plus a nested roles element that holds
 * the role assignments.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
class User {
    @XmlAttribute
    var id: Long? = null

    @XmlAttribute
    var name: String? = null

    @XmlAttribute
    var username: String? = null

    /**
     * Kept as the raw attribute string, and no date parsing happens here.
     */
    @XmlAttribute
    var lastLogin: String? = null

    @XmlAttribute
    var email: String? = null

    @XmlElement(name = "roles")
    var roleAssignments: RoleAssignments? = null
}
