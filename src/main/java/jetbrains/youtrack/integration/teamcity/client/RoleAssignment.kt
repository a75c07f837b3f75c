/*
 * Maps a role element onto two nullable fields, roleId and scope, which JAXB reads from the
 * element's attributes of the same names.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "role")
@XmlAccessorType(XmlAccessType.FIELD)
class RoleAssignment {
    @XmlAttribute
    var roleId: String? = null

    @XmlAttribute
    var scope: String? = null
}
