/*
 * Holds the id and url attributes of an issue element; either stays null when the XML omits it.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute

@XmlAccessorType(
    XmlAccessType.FIELD
)
class Issue {
    @XmlAttribute
    var id: String? = null

    @XmlAttribute
    var url: String? = null
}
