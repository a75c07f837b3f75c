/*
 * Holds the id, href and name attributes of a build type nested in Build or BuildTypes; reading id
 * or href while unset throws.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute

@XmlAccessorType(
    XmlAccessType.FIELD
)
class BuildTypeRef {
    @XmlAttribute
    lateinit var id: String

    @XmlAttribute
    lateinit var href: String

    @XmlAttribute
    var name: String? = null
}
