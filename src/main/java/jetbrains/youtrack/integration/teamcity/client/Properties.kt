/*
 * Builds or reads a properties element holding a list of Property entries, which starts empty
 * rather than null.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "properties")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class Properties {
    /**
     * Each entry is a property element nested in the root.
     */
    @XmlElement(name = "property")
    var properties: MutableList<Property> = ArrayList()

    /**
     * JAXB needs this no-argument constructor to create instances.
     */
    constructor()

    /**
     * Copies each map entry into a Property in the map's iteration order, presizing the list to
     * the map size; an empty map gives an empty list.
     */
    constructor(properties: Map<String, String>) {
        this.properties = ArrayList(properties.size)
        for ((key, value) in properties) {
            this.properties.add(Property(key, value))
        }
    }
}
