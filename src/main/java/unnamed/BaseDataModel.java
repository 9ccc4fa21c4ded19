package unnamed;

import java.io.Serializable;

/**
 * Base of the models that DbSession keeps in a table: the row id of the stored copy.
 */
public class BaseDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public long _id;
}
