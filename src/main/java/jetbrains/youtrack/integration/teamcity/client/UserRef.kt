/*
 * A light user reference with id, names and href, which getUser accepts to fetch a full User.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute

@XmlAccessorType(XmlAccessType.FIELD)
class UserRef {

    @XmlAttribute
    var id: Long = 0

    @XmlAttribute
    var name: String? = null

    @XmlAttribute
    var username: String? = null

    @XmlAttribute
    var href: String? = null
}
