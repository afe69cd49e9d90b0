/*
 * Stand-in for Firebase Realtime Database's DatabaseError (a server that can't be had here): the
 * in-process store never cancels a read, so nothing makes one.
 */
package com.google.firebase.database;

/**
 * Carries no code or message, unlike the real class.
 */
public class DatabaseError {
}
