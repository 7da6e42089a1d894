package geo.shape;

import app.guide.model.LocationPoint;
import app.util.AppUtils2;

import java.util.Arrays;

public final class Polygon implements Shape {

    /**
     * Vertices in order; the last joins the first. An empty array throws on v[n-1].
     */
    public Coordinate2[] v;

    /**
     * Wyznacza informację czy podany punkt <code>point</code> leży wewnątrz wielokąta
     * wyznaczonego przez tablicę <code>v</code> punktów.
     * @param point badany punkt
     * @return true jeżeli punkt leży wewnątrz wielokąta, false w przeciwnym przypadku
     */
    @Override
    public boolean contains(Coordinate2 point) {
        // metoda ray-casting
        // wyznaczenie kolizji ze wszystkimi bokami traktowanymi jak odcinki, a nie promienie

        int n = v.length; // liczba wierzchołków

        // Other Coordinate2 types throw ClassCastException here.
        LocationPoint location = (LocationPoint) point;
        double x = location.getX();
        double y = location.getY();

        int i; // i = numer wierzchołka końcowego odcinka, poprzedni wierzchołek jest jego początkiem
        double xi, yi, xj, yj; // (xi, yi) = bieżący wierzchołek, (xj, yj) = poprzedni wierzchołek

        int inout = 0;
        double min_x;

        xj = v[n-1].getX();
        yj = v[n-1].getY();
        // bieżący wierzchołek staje się poprzednim także przy pominięciu boku
        for(i = 0; i < n; xj = xi, yj = yi, ++i) {

            // współrzędne wierzchołków kolejnych boków
            xi = v[i].getX();
            yi = v[i].getY();

            if(Math.abs(yi - yj) < 0.00000001) // odcinek równoległy do osi X, zawsze przecina 0 razy
                continue;

            min_x = (xi < xj) ? xi : xj;
            // The ray runs toward +x, so an edge wholly at or left of the point cannot be hit.
            if(x >= ((xi < xj) ? xj : xi))
                continue;

            if(yi < yj) {
                // The half-open range [lower y, upper y) counts a vertex shared by two edges once.
                if(y < yi)
                    continue;
                if(y >= yj)
                    continue;
                // Left of the whole edge always crosses; otherwise compare with the edge's x at
                // height y.
                if(x < min_x)
                    inout += 1;
                else
                    inout += (x - xi < (xj - xi) * ((y - yi)/(yj - yi))) ? 1 : 0;
            }
            else {
                if(y < yj)
                    continue;
                if(y >= yi)
                    continue;
                if(x < min_x)
                    inout += 1;
                else
                    inout += (x - xj < (xi - xj) * ((y - yj)/(yi - yj))) ? 1 : 0;
            }
        }

        // An odd crossing count means inside.
        return (inout & 0x01) != 0;
    }

    @Override
    public String toString() {
        return AppUtils2.joinObjects(Arrays.asList(v));
    }

}
