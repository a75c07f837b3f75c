/*
 * Binds one change element: its id, username, version, date and href attributes, plus nested
 * comment, files and user elements, are each read or written directly on the fields.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "change")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class Change {
    @XmlAttribute
    var id: Long = 0

    @XmlAttribute
    var username: String? = null

    /**
     * The XML attribute is named version; only the Kotlin field name differs.
     */
    @XmlAttribute(name = "version")
    var displayVersion: String? = null

    @XmlAttribute
    var date: String? = null

    /**
     * href is lateinit, so reading it throws if the attribute was absent, unlike the other fields,
     * which default to null or 0.
     */
    @XmlAttribute
    lateinit var href: String

    @XmlElement
    var comment: String? = null

    @XmlElement(name = "files")
    var fileChanges: FileChanges? = null

    @XmlElement
    var user: UserRef? = null
}
