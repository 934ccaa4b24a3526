// Compile-only shape of EssentialsSpawn's spawn storage, used only by legacy code.
package com.earth2me.essentials.spawn;

import com.earth2me.essentials.settings.Spawns;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SpawnStorage {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Spawns data = new Spawns();

    public Spawns getData() {
        return data;
    }

    public void acquireWriteLock() {
        lock.writeLock().lock();
    }

    /**
     * Only releases the lock, unlike Essentials' storage holder, which also saves the spawns file
     * on unlock.
     */
    public void unlock() {
        if (lock.isWriteLockedByCurrentThread()) {
            lock.writeLock().unlock();
        }
    }
}
