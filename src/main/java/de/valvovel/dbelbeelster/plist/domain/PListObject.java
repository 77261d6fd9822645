/*
 * Base for plist values, carrying only a type tag, which the Date, Integer and String subclasses
 * set in their constructors; it is Serializable and Cloneable.
 */
package de.valvovel.dbelbeelster.plist.domain;

import java.io.Serializable;

public class PListObject implements Cloneable, Serializable {
    private static final long serialVersionUID = -5258056855425643835L;
    private PListObjectType   type;

    /**
     * @return type
     */
    public PListObjectType getType() {
        return type;
    }

    /**
     * 
     * @param type
     */
    public void setType(PListObjectType type) {
        this.type = type;
    }

}
