/*
 * Holds login and registration form state as LiveData and marks the user logged in through
 * LocalSessionManager. login and register check the trimmed name and the password, and register
 * also checks the confirmation. Both then save a session named local- plus the name, and no stored
 * credential is consulted. logout clears the session, the form fields and the message.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.util.LocalSessionManager
import kotlinx.coroutines.launch

class AuthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts from the stored session, so a recreated screen shows the current login state.
     */
    val isLoggedIn = MutableLiveData<Boolean>(LocalSessionManager.isLoggedIn)
    val username = MutableLiveData<String>("")
    val password = MutableLiveData<String>("")
    val confirmPassword = MutableLiveData<String>("")
    val message = MutableLiveData<String>("")
    val isLoading = MutableLiveData<Boolean>(false)

    fun login() {
        // Only the name is trimmed, so a password made only of spaces still fails the isBlank
        // check.
        val name = username.value?.trim().orEmpty()
        val pass = password.value.orEmpty()

        if (name.isBlank() || pass.isBlank()) {
            message.value = "请输入道号和口令"
            return
        }

        isLoading.value = true
        viewModelScope.launch {
            LocalSessionManager.saveSession("local-$name")
            isLoggedIn.value = true
            message.value = "入道成功"
            isLoading.value = false
        }
    }

    fun register() {
        val name = username.value?.trim().orEmpty()
        val pass = password.value.orEmpty()
        val confirm = confirmPassword.value.orEmpty()

        if (name.isBlank() || pass.isBlank()) {
            message.value = "请输入道号和口令"
            return
        }
        // Compared untrimmed, so "abc" and "abc " count as different.
        if (pass != confirm) {
            message.value = "两次口令不一。"
            return
        }

        isLoading.value = true
        viewModelScope.launch {
            LocalSessionManager.saveSession("local-$name")
            isLoggedIn.value = true
            message.value = "开辟灵脉成。"
            isLoading.value = false
        }
    }

    /**
     * Re-reads the session flag in case it changed outside this view model.
     */
    fun checkLoginStatus() {
        isLoggedIn.value = LocalSessionManager.isLoggedIn
    }

    fun logout() {
        LocalSessionManager.clearSession()
        isLoggedIn.value = false
        username.value = ""
        password.value = ""
        confirmPassword.value = ""
        message.value = ""
    }
}
