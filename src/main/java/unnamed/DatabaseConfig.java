package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The name of a database and the model classes DbSession keeps a table for.
 */
public class DatabaseConfig {
    private String name;
    private List<Class<?>> models = new ArrayList<Class<?>>();

    public DatabaseConfig(String name) {
        this.name = name;
    }

    public void registerModel(Class<?> model) {
        if (!models.contains(model)) {
            models.add(model);
        }
    }

    public void addModel(Class<?> model) {
        registerModel(model);
    }

    public List<Class<?>> getModels() {
        return models;
    }

    public String getName() {
        return name;
    }
}
