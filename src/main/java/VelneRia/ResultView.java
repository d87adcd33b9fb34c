package VelneRia;

import java.util.Hashtable;
import java.util.List;

/**
 * A read-only view of a validation result.
 */
public interface ResultView
{
    ValidationStatus getStatus();

    List<Object> getObjects();

    Hashtable<ObjectKind, List<Object>> getTypedObjects();

    Hashtable<Object, Object> getAttributes();
}
