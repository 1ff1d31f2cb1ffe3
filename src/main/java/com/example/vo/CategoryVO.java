package com.example.vo;

/**
 * A goods category; TakePhotosActivity keeps a list of them.
 */
public class CategoryVO {
}
