package io.virtualapp.home.models;

/**
 * A free slot in the grid; a newly added clone takes the first one.
 */
public class EmptyAppData extends AppData {
}
