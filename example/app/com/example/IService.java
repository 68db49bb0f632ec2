/*
 * Empty interface used as the type of MainFragment's DartsHit-annotated fields.
 */
package com.example;

public interface IService {
}
