/*
 * Checks AppLockRepository's master and per-app locks. Setting the hidden-apps lock has no effect
 * until a master secret exists. Apps can be locked with the master or with their own credential;
 * credentialFor returns the credential that guards a key, and matches accepts only that
 * credential's own secret. Unlocking removes the key's credential.
 */
package com.elmedor.korelauncher.data.lock

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Master and per-app locks accept their own secret and refuse any other. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLockRepositoryTest {
    private val repo = AppLockRepository(ApplicationProvider.getApplicationContext<Application>())

    @Test
    fun locksVerifyTheRightSecret() = runBlocking {
        // Locking the hidden apps needs a master first.
        repo.setHiddenAppsLocked(true)
        assertFalse(repo.state.first().hiddenAppsLocked)

        repo.setMaster(LockType.PIN, "1234")
        // A master-locked app has no secret of its own; credentialFor gives back the master
        // credential for it.
        repo.lockWithMaster("a/a.Main")
        repo.lockWithCustom("b/b.Main", LockType.PASSWORD, "open sesame")
        repo.setHiddenAppsLocked(true)
        val state = repo.state.first()
        assertTrue(state.hiddenAppsLocked)
        assertEquals(setOf("a/a.Main", "b/b.Main"), state.lockedKeys)

        val master = state.credentialFor("a/a.Main")!!
        assertTrue(AppLockRepository.matches(master, "1234"))
        assertFalse(AppLockRepository.matches(master, "1235"))
        val own = state.credentialFor("b/b.Main")!!
        assertEquals(LockType.PASSWORD, own.type)
        assertTrue(AppLockRepository.matches(own, "open sesame"))
        // The master PIN does not open an app locked with its own password.
        assertFalse(AppLockRepository.matches(own, "1234"))

        repo.unlock("b/b.Main")
        assertNull(repo.state.first().credentialFor("b/b.Main"))
    }
}
