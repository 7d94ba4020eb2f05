/*
 * Keeps one click-sound player and three looping background-music players as process-wide state,
 * with the mute flag and two volume levels saved in shared preferences so they persist between
 * launches. init must run first: it loads the saved settings, builds the players from raw
 * resources and applies the volumes, and until then every play call finds null players and does
 * nothing. Each play method records which music is wanted before checking mute, so unmuting or
 * resumeCurrentBgm can start that track later. The play methods pause the other music players
 * first, and release frees everything so init can run again.
 */
package com.bravalin.insaitjoyball.zhutian.util

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import com.bravalin.insaitjoyball.zhutian.R
import kotlin.ranges.coerceIn

object SoundManager {
    private var clickPlayer: MediaPlayer? = null
    private var battlePlayer: MediaPlayer? = null
    private var mainMenuPlayer: MediaPlayer? = null
    private var gameInterfacePlayer: MediaPlayer? = null
    private var isInitialized = false
    /**
     * Remembers the track to restart on unmute or resumeCurrentBgm; it is updated even while
     * muted.
     */
    private var currentBgmType: BgmType = BgmType.MAIN_MENU
    private var prefs: SharedPreferences? = null
    
    private var isMuted: Boolean = false
        
    private var bgmVolume: Float = 0.5f
        
    private var sfxVolume: Float = 0.5f
    
    enum class BgmType {
        MAIN_MENU, BATTLE, GAME_INTERFACE
    }
    
    fun init(context: Context) {
        // isInitialized is set only after every player is built, so if creation throws, a later
        // call retries.
        if (isInitialized) return
        
        val appContext = context.applicationContext
        prefs = appContext.getSharedPreferences("sound_prefs", Context.MODE_PRIVATE)
        // Missing keys fall back to unmuted and volumes of 0.5.
        isMuted = prefs?.getBoolean("is_muted", false) ?: false
        bgmVolume = prefs?.getFloat("bgm_volume", 0.5f) ?: 0.5f
        sfxVolume = prefs?.getFloat("sfx_volume", 0.5f) ?: 0.5f
        
        try {
            // If MediaPlayer.create returns null, the field stays null and every later safe call
            // skips that sound.
            clickPlayer = MediaPlayer.create(appContext, R.raw.dianji)?.apply {
                setVolume(sfxVolume, sfxVolume)
            }
            
            battlePlayer = MediaPlayer.create(appContext, R.raw.zhandou)?.apply {
                isLooping = true
                setVolume(bgmVolume, bgmVolume)
            }
            
            mainMenuPlayer = MediaPlayer.create(appContext, R.raw.zhucaidan)?.apply {
                isLooping = true
                setVolume(bgmVolume, bgmVolume)
            }
            
            gameInterfacePlayer = MediaPlayer.create(appContext, R.raw.youxijiemian)?.apply {
                 isLooping = true
                 setVolume(bgmVolume, bgmVolume)
            }
            
            isInitialized = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun playClick() {
        if (isMuted) return
        try {
            clickPlayer?.let {
                // A click that comes while the sound is still playing rewinds it rather than
                // starting a second copy, so the earlier click is cut short.
                if (it.isPlaying) {
                    it.seekTo(0)
                } else {
                    it.start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun playBattleBgm() {
        currentBgmType = BgmType.BATTLE
        if (isMuted) return
        // Unlike the other two play methods, there is no early return when battle music is already
        // on, so it is paused here and then continues from the same position.
        stopAllBgm()
        try {
            prepareIfNeeded(battlePlayer)
            battlePlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun playMainMenuBgm() {
        currentBgmType = BgmType.MAIN_MENU
        if (isMuted) return
        // Returning early leaves an already running track alone instead of pausing and restarting
        // it.
        if (mainMenuPlayer?.isPlaying == true) return
        stopAllBgm()
        try {
            prepareIfNeeded(mainMenuPlayer)
            mainMenuPlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun playGameInterfaceBgm() {
        currentBgmType = BgmType.GAME_INTERFACE
        if (isMuted) return
        if (gameInterfacePlayer?.isPlaying == true) return
        stopAllBgm()
        try {
            prepareIfNeeded(gameInterfacePlayer)
            gameInterfacePlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The other tracks are not paused first, so this relies on them already being paused.
     */
    fun resumeCurrentBgm() {
        if (isMuted) return
        try {
            when (currentBgmType) {
                BgmType.MAIN_MENU -> {
                    prepareIfNeeded(mainMenuPlayer)
                    mainMenuPlayer?.start()
                }
                BgmType.BATTLE -> {
                    prepareIfNeeded(battlePlayer)
                    battlePlayer?.start()
                }
                BgmType.GAME_INTERFACE -> {
                    prepareIfNeeded(gameInterfacePlayer)
                    gameInterfacePlayer?.start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopAllBgm() {
        try {
            // Pausing rather than stopping keeps each track's position, so a later start continues
            // where it left off.
            battlePlayer?.takeIf { it.isPlaying }?.pause()
            
            mainMenuPlayer?.takeIf { it.isPlaying }?.pause()
            
            gameInterfacePlayer?.takeIf { it.isPlaying }?.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun setMuted(muted: Boolean) {
        this.isMuted = muted
        prefs?.edit()?.putBoolean("is_muted", muted)?.apply()
        
        if (muted) {
            // The click is rewound so that the next play starts from the beginning.
            clickPlayer?.takeIf { it.isPlaying }?.apply { pause(); seekTo(0) }
            stopAllBgm()
        } else {
            resumeCurrentBgm()
        }
    }

    fun isMuted(): Boolean = isMuted
    
    fun setBgmVolume(volume: Float) {
        // For example, 1.4 is stored as 1.0 and -0.2 as 0.0.
        this.bgmVolume = volume.coerceIn(0f, 1f)
        // Before init, prefs is null, so nothing is saved, and init later overwrites this value
        // with the stored one.
        prefs?.edit()?.putFloat("bgm_volume", this.bgmVolume)?.apply()
        try {
            battlePlayer?.setVolume(bgmVolume, bgmVolume)
            mainMenuPlayer?.setVolume(bgmVolume, bgmVolume)
            gameInterfacePlayer?.setVolume(bgmVolume, bgmVolume)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getBgmVolume(): Float = bgmVolume
    
    fun setSfxVolume(volume: Float) {
        this.sfxVolume = volume.coerceIn(0f, 1f)
        prefs?.edit()?.putFloat("sfx_volume", this.sfxVolume)?.apply()
        try {
            clickPlayer?.setVolume(sfxVolume, sfxVolume)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSfxVolume(): Float = sfxVolume

    /**
     * Any exception from prepare is swallowed, so the caller's start still runs with the player's
     * current state.
     */
    private fun prepareIfNeeded(player: MediaPlayer?) {
        try {
            if (player != null && !player.isPlaying) {
                player.prepare()
            }
        } catch (_: Exception) {
            // failures to prepare are ignored
        }
    }
    
    /**
     * The saved settings fields are kept, and clearing isInitialized lets init rebuild the players
     * with them.
     */
    fun release() {
        try {
            clickPlayer?.release()
            battlePlayer?.release()
            mainMenuPlayer?.release()
            gameInterfacePlayer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        clickPlayer = null
        battlePlayer = null
        mainMenuPlayer = null
        gameInterfacePlayer = null
        isInitialized = false
    }
}
