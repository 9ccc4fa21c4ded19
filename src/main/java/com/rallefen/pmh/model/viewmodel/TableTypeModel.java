/*
 * Serializable view model for one dining-table type: its id, name, minimum-charge text and a
 * vacancy flag, all kept as strings and passed through getters and setters without conversion or
 * validation.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

public class TableTypeModel implements Serializable {
    private static final long serialVersionUID = 3503794906712180796L;
    private String DiningTableTypeId;
    private String TypeName;
    private String MinimumChargeDescription;//最低消费
    /**
     * Held as text rather than a boolean, so callers compare the string value themselves.
     */
    private String HasVacant;

    public String getDiningTableTypeId() {
        return DiningTableTypeId;
    }

    public void setDiningTableTypeId(String diningTableTypeId) {
        this.DiningTableTypeId = diningTableTypeId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        this.TypeName = typeName;
    }

    public String getMinimumChargeDescription() {
        return MinimumChargeDescription;
    }

    public void setMinimumChargeDescription(String minimumChargeDescription) {
        this.MinimumChargeDescription = minimumChargeDescription;
    }

    public String getHasVacant() {
        return HasVacant;
    }

    public void setHasVacant(String hasVacant) {
        HasVacant = hasVacant;
    }

}
