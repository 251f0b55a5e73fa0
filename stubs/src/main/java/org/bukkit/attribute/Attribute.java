// Stand-in for the Paper API (org.bukkit.attribute.Attribute): only the members BraroNex calls.
package org.bukkit.attribute;

/** Entity attributes. */
public enum Attribute {
    MAX_HEALTH
}
