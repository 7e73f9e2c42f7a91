package com.teldelor.devro.tamir01;

/**
 * The catalog an ItemInfo belongs to. Nothing reads it yet, so it holds nothing.
 */
final class ItemCatalog {
}
