/*
 * Unmarshals a buildTypes element, gathering each buildType child into the list as a BuildTypeRef;
 * the field starts as null.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "buildTypes")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class BuildTypes {
    @XmlElement(name = "buildType")
    var buildTypes: List<BuildTypeRef>? = null
}
