/*
 * Decides per address string whether a request is blocked. Each request from an address that is
 * not blocked is recorded in a RateEstimator, and a rate of 5 or more blocks that address for ten
 * minutes. The estimator is replaced every three minutes, and expired blocks are swept whenever
 * the nextRemove time has passed. All of this runs under one mutex.
 */
package VelneRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RateLimiter {

    private RateEstimator estimator;
    private Hashtable<String, BlockEntry> blockingKeys;
    private final Object mutex = new Object();
    private long lastReset;
    private long nextRemove;

    public RateLimiter(){
        blockingKeys = new Hashtable<String, BlockEntry>();
        resetRateEstimator();
        nextRemove = System.currentTimeMillis() + (1 * 60 * 1000); // 1 min
    }

    public boolean isBlocked(String ipv4){
        synchronized(mutex){
            boolean expired = hasExpired();
            if(expired)
                resetRateEstimator();
            if(isDue())
                removeExpired();
            BlockEntry entry = blockingKeys.get(ipv4);
            // An address that is still blocked returns true without being recorded, so blocked
            // requests do not feed the estimator.
            if(entry != null && !entry.isExpired())
                return true;
            estimator.record(ipv4);
            int rate = estimator.getRate(ipv4);
            if(rate >= 5){
                // The new entry replaces any expired entry left for the same address.
                blockingKeys.put(ipv4, new BlockEntry(ipv4, (10 * 60 * 1000)));
                return true;
            }

            return false;
        }
    }

    private boolean isDue(){
        return nextRemove < System.currentTimeMillis();
    }

    private boolean hasExpired(){
        return lastReset + (3 * 60 * 1000) < System.currentTimeMillis(); // reset average estimator every 3 mins
    }

    private void removeExpired(){
        Vector<String> items = new Vector<String>();
        // Expired keys are gathered first and removed afterwards, rather than removed during the
        // enumeration.
        for(Enumeration<String> e = blockingKeys.keys();e.hasMoreElements();){
            String ip = e.nextElement();
            BlockEntry entry = blockingKeys.get(ip);
            if(entry.isExpired()){
                items.add(ip);
            }
        }

        for(String ip : items){
            blockingKeys.remove(ip);
        }
    }

    private void resetRateEstimator(){
        estimator = new RateEstimator(Math.pow(10, -7), 5. / 10000);
        lastReset = System.currentTimeMillis();
    }

    static class BlockEntry{
        public String key;
        public long expires;

        public BlockEntry(String key, long ttl){
            this.key = key;
            this.expires = System.currentTimeMillis() + ttl;
        }

        public boolean isExpired(){
            // An entry counts as expired only once the current time is strictly past expires.
            return expires < System.currentTimeMillis();
        }
    }
}
