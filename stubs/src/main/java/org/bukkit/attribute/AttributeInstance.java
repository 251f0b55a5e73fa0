// Stand-in for the Paper API (org.bukkit.attribute.AttributeInstance): only the members BraroNex calls.
package org.bukkit.attribute;

/** An entity's value of one attribute. */
public interface AttributeInstance {
    double getValue();
}
