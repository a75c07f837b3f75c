/*
 * Gathers each role child element into one list, binding each entry as a RoleAssignment.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement

@XmlAccessorType(XmlAccessType.FIELD)
class RoleAssignments {
    @XmlElement(name = "role")
    var roleAssignments: List<RoleAssignment>? = null
}
