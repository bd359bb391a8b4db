package ru.dalnedor.otf;

import androidx.appcompat.app.AppCompatActivity;

// Главный экран

public class MainActivity extends AppCompatActivity {
}
