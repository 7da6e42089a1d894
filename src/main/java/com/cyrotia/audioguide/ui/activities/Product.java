/*
 * Immutable value holding a name and an age, with equality and hash both built from the two
 * fields.
 */
package com.cyrotia.audioguide.ui.activities;

public final class Product {
    public final int age;
    public final String name;

    public Product(String name, int age) {
        this.name = name;
        this.age = age;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Product)) {
                return false;
            }
            Product product = (Product) obj;
            if (!this.name.equals(product.name) || this.age != product.age) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Computed as the name's hash times 31 plus the age; for example, name "a" (hash 97) with
        // age 3 gives 3010. The name must be non-null here and in equals.
        return Integer.hashCode(this.age) + (this.name.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Product(name=" + this.name + ", age=" + this.age + ')';
    }
}
