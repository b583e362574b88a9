/*
 * The registration form: name, phone and password are held in local state and checked for blanks
 * when the button is tapped. Then the register call runs in a coroutine. Success navigates to
 * Login and removes this screen. A failed reply shows the server's message or a fallback, and an
 * exception shows a network error. While the request runs, isLoading disables the button and swaps
 * its label for a spinner, so a second submit cannot start.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.api.RetrofitInstance
import com.renravio.ui.navigation.Screen
import kotlinx.coroutines.launch

/**
 * Creates an account. On success it replaces itself with Login and leaves a "registered" flag on
 * the new Login entry, which LoginScreen reads to say the account was made.
 */
@Composable
fun RegisterScreen(navController: NavController) {
    // Fields are sent as typed: the blank check rejects "  ", but " 017 " is sent with its spaces.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text("নাম") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it },
            label = { Text("ফোন নম্বর") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("পাসওয়ার্ড") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // A single slot holds the validation, server and network errors; it is cleared when a
        // request starts.
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Validation runs on tap, so no request is made while any field is blank.
        Button(
            onClick = {
                if (name.isBlank() || phone.isBlank() || password.isBlank()) {
                    message = "সব ঘর পূরণ করুন"
                } else {
                    scope.launch {
                        isLoading = true
                        // Clears the last error so it does not stay on screen during a new
                        // attempt.
                        message = null
                        try {
                            // The request body is a map of the three fields under the keys "name",
                            // "phone" and "password".
                            val response = RetrofitInstance.api.register(
                                mapOf("name" to name, "phone" to phone, "password" to password)
                            )
                            val body = response.body()
                            // Both an HTTP success and status true are needed; a 200 reply with
                            // status false falls through to the message branch.
                            if (response.isSuccessful && body?.status == true) {
                                navController.navigate(Screen.Login.route) {
                                    // inclusive also removes Register itself, so pressing back
                                    // from Login does not return to the form.
                                    popUpTo(Screen.Register.route) { inclusive = true }
                                    // Register opened from Login goes back to that Login.
                                    launchSingleTop = true
                                }
                                // Set after navigating, so the flag lands on the new Login entry.
                                navController.currentBackStackEntry?.savedStateHandle?.set("registered", true)
                            } else {
                                // Retrofit gives a null body for non-2xx replies, so those show
                                // the fallback text.
                                message = body?.message ?: "রেজিস্টার ব্যর্থ হয়েছে"
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            message = "নেটওয়ার্ক ত্রুটি! অনুগ্রহ করে আবার চেষ্টা করুন।"
                        } finally {
                            // Runs on every path, including after a successful navigate.
                            isLoading = false
                        }
                    }
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            // A 20dp spinner with a 2dp stroke fits inside the button's height.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            else Text("রেজিস্টার")
        }
    }
}
