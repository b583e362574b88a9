/*
 * Signs a user in with phone and password and, on success, stores the session and moves to Home.
 * The input lives in remembered state. The button first checks for blank fields, then launches a
 * login request in the composition's coroutine scope. The reply decides between saving the session
 * through SessionManager and navigating, or showing a message. A saved-state flag on the entry
 * adds a confirmation line above the form. isLoading disables the button and swaps its label for a
 * spinner while a request is running.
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.local.SessionManager
import com.renravio.ui.navigation.Screen
import kotlinx.coroutines.launch

/**
 * Signs in by phone and password. On success it saves the session and opens Home with Welcome and
 * Login popped off the back stack.
 */
@Composable
fun LoginScreen(navController: NavController) {
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Uses the application context so the session store holds no reference to the activity, and is
    // remembered so one instance serves every recomposition.
    val sessionManager = remember { SessionManager(context.applicationContext) }
    val scope = rememberCoroutineScope()
    // RegisterScreen sets this flag on the Login entry it opens; it is read once.
    val registered = remember {
        // A missing handle or key reads as false.
        navController.currentBackStackEntry?.savedStateHandle?.get<Boolean>("registered") == true
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (registered) {
            Text("অ্যাকাউন্ট তৈরি হয়েছে, এখন লগইন করুন", color = MaterialTheme.colorScheme.primary)
        }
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
        // One slot shows the validation, server or network message in the error colour. Each new
        // attempt clears it.
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                if (phone.isBlank() || password.isBlank()) {
                    message = "সব ঘর পূরণ করুন"
                } else {
                    scope.launch {
                        isLoading = true
                        message = null
                        try {
                            // The credentials go as a two-key map, with phone and password under
                            // those names.
                            val response = RetrofitInstance.api.login(mapOf("phone" to phone, "password" to password))
                            val body = response.body()
                            val data = body?.data
                            // A success needs all three checks: an HTTP success, status true and a
                            // user object. A 200 reply with status false, for example, falls
                            // through to the server's message.
                            if (response.isSuccessful && body?.status == true && data != null) {
                                // The numeric id is stored as a string because the session keeps
                                // every value as a string.
                                sessionManager.saveSession(data.id.toString(), data.name, data.phone)
                                navController.navigate(Screen.Home.route) {
                                    // Popping Welcome inclusive removes it and the Login above it,
                                    // so pressing back on Home does not return to the sign-in
                                    // flow.
                                    popUpTo(Screen.Welcome.route) { inclusive = true }
                                }
                            } else {
                                // Uses a fixed failure text when the server sent no message.
                                message = body?.message ?: "লগইন ব্যর্থ হয়েছে"
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any thrown exception, such as a connection or parsing failure, shows
                            // the network message.
                            message = "নেটওয়ার্ক ত্রুটি! অনুগ্রহ করে আবার চেষ্টা করুন।"
                        } finally {
                            // Runs after both success and failure, so the button is enabled again.
                            isLoading = false
                        }
                    }
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner replaces the label while the request runs.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            else Text("লগইন")
        }
        // Register is pushed on top of Login, so going back from it returns here.
        TextButton(onClick = { navController.navigate(Screen.Register.route) }) {
            Text("অ্যাকাউন্ট নেই? রেজিস্টার করুন")
        }
    }
}
