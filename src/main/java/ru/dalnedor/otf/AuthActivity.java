package ru.dalnedor.otf;

import androidx.appcompat.app.AppCompatActivity;

// Экран авторизации

public class AuthActivity extends AppCompatActivity {
}
