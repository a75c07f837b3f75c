/*
 * Wraps the files element of a Change, gathering each file child into a list of FileChange.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement

@XmlAccessorType(
    XmlAccessType.FIELD
)
class FileChanges {
    @XmlElement(name = "file")
    var files: List<FileChange>? = null
}
