package ru.dalnedor.otf;

import androidx.appcompat.app.AppCompatActivity;

// Экран приветствия с выбором языка

public class WelcomeActivity extends AppCompatActivity {
}
