// Stand-in for the maker's body landmark library: holds how many bodies were found, no landmarks.
package com.momocv.bodylandmark;

public class BodyLandmarkPostInfo {
    public int bodyCount;
}
