/*
 * Keeps resource locks in process memory. lock() hands out a random token for a free or expired
 * resource, refresh() pushes a lock's expiration forward by its timeout, and unlock() drops the
 * lock. Two static maps index the same Lock objects, one by resource name and one by token. Every
 * method touches both maps only while holding the monitor of the resources map, so the two indexes
 * stay in step. The locks are shared by every instance of this class and last only as long as the
 * class stays loaded.
 */
package valdator.api.lock.impl;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.lock.beans.request.LockRequest;
import valdator.api.lock.beans.request.RefreshRequest;
import valdator.api.lock.beans.request.UnlockRequest;
import valdator.api.lock.beans.response.LockResponse;
import valdator.api.lock.beans.response.RefreshResponse;
import valdator.api.lock.beans.response.UnlockResponse;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service interface is named in full because the nested Lock class below takes the simple
 * name.
 */
public class LockImpl extends BaseService implements valdator.api.lock.service.Lock {

    /**
     * Maps each resource name to its lock; being static, it is the same for all service instances.
     */
    private static Map<String, Lock> resources = new HashMap<>();
    private static Map<String, Lock> tokens = new HashMap<>();

    /**
     * Expiration is in epoch milliseconds, the same unit as Date.getTime(); a timeout of 0 yields
     * Long.MAX_VALUE, so such a lock never expires.
     */
    public static class Lock {

        public String resource;
        public String token;
        public long timeout;
        public long expiration;

        public Lock(String resource, long timeout) {
            this.resource = resource;
            this.token = RandomIdGenerator.createId();
            this.timeout = timeout;
            refresh();
        }

        public final void refresh() {
            this.expiration = this.timeout == 0 ? Long.MAX_VALUE : new Date().getTime() + this.timeout;
        }
    }

    @Override
    public void init(SessionController sc, String service) throws Exception {
    }

    @Override
    public LockResponse lock(LockRequest request, String resource) throws ApiException {
        LockResponse response = null;
        synchronized (resources) {
            Lock lock = resources.get(resource);
            if (lock != null) {
                // An expired lock is not rejected but replaced here; expired entries otherwise
                // stay in both maps until the resource is locked again or the token is unlocked.
                if (lock.expiration > new Date().getTime()) {
                    throw new ApiConflictException("The resource " + resource + " is already locked");
                }
                // otherwise: remove lock
                resources.remove(resource);
                tokens.remove(lock.token);
            }
            // new lock
            lock = new Lock(resource, request.getTimeout());
            resources.put(resource, lock);
            tokens.put(lock.token, lock);
            response = new LockResponse();
            response.setToken(lock.token);
        }
        return response;
    }

    @Override
    public RefreshResponse refresh(RefreshRequest request, String token) throws ApiException {
        RefreshResponse response = null;
        synchronized (resources) {
            Lock lock = tokens.get(token);
            if (lock == null) {
                throw new ApiNotFoundException("Resource lock token " + token + " not found");
            }
            // Restarts the full timeout from now, whether or not the lock has already expired.
            lock.refresh();
            response = new RefreshResponse();
        }
        return response;
    }

    @Override
    public UnlockResponse unlock(UnlockRequest request, String token) throws ApiException {
        UnlockResponse response = null;
        synchronized (resources) {
            Lock lock = tokens.get(token);
            if (lock == null) {
                throw new ApiNotFoundException("Resource lock token " + token + " not found");
            }
            resources.remove(lock.resource);
            tokens.remove(token);
            response = new UnlockResponse();
        }
        return response;
    }

    /**
     * Copies the values under the monitor so callers can iterate without racing the maps; expired
     * locks are included in the copy.
     */
    public static List<Lock> getResources() {
        synchronized (resources) {
            return new ArrayList<>(resources.values());
        }
    }

}
