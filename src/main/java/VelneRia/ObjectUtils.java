/*
 * Static helpers for monitor signalling and untyped Map access. waitFor and notifyWaiters call
 * Object.wait and Object.notifyAll, so the caller must hold the monitor of obj or an
 * IllegalMonitorStateException is thrown.
 */
package VelneRia;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class ObjectUtils {
    
    public static void notifyWaiters(Object obj)
    {
        obj.notifyAll();
    }
    
    public static void waitFor(Object obj, int timeout)
    {
        try
        {
            // An interrupt ends the wait early and is swallowed, so the caller cannot tell it from
            // a timeout.
            obj.wait(timeout);
        }
        catch(InterruptedException e)
        {
        }
    }
    
    public static Object getValue(Map dictionary, Object key)
    {
        return dictionary.get(key);
    }
    
    public static void putValue(Map map, Object key, Object newValue)
    {
        map.put(key, newValue);
    }
    
    public static NullableValue iterateKeys(Map map)
    {
        if(map instanceof Hashtable)
        {
            // A Hashtable is cloned first, so the returned iterator walks a snapshot of its keys
            // rather than the live table.
            map = (Map)((Hashtable)map).clone();
        }

        return iterateCollection(map.keySet());
    }
    
    public static NullableValue iterateCollection(Collection collection)
    {
        return new IteratorValue(collection.iterator());
    }

    public static int sizeOf(Map map)
    {
        return map.size();
    }
    
}
