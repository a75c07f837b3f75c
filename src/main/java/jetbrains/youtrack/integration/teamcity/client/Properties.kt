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

    constructor()

    constructor(propertiesP: Map<String, String>) {
        // Presized to the map; entries follow the map's iteration order.
        properties = ArrayList(propertiesP.size)
        for (entry in propertiesP.entries) {
            val key = entry.key
            val value = entry.value
            properties.add(Property(key, value))
        }
    }
}
