/*
 * Maps one file element of a change; the hyphenated attributes before-revision, after-revision,
 * file and relative-file bind to shorter field names, and any absent one leaves null.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute

@XmlAccessorType(
    XmlAccessType.FIELD
)
class FileChange {
    @XmlAttribute(name = "before-revision")
    var before: String? = null

    @XmlAttribute(name = "after-revision")
    var after: String? = null

    @XmlAttribute(name = "file")
    var fileName: String? = null

    @XmlAttribute(name = "relative-file")
    var relativeFileName: String? = null
}
