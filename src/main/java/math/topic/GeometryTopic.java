/*
 * Lists the geometry practice topics, which cover perimeter, area and volume of basic shapes, each
 * with a Chinese display label.
 */
package math.topic;

public enum GeometryTopic {
    RECT_PERIMETER("长方形周长"),
    SQUARE_PERIMETER("正方形周长"),
    RECT_AREA("长方形面积"),
    SQUARE_AREA("正方形面积"),
    PARALLELOGRAM_AREA("平行四边形面积"),
    TRIANGLE_AREA("三角形面积"),
    TRAPEZOID_AREA("梯形面积"),

    CUBOID_VOLUME("长方体体积"),
    CUBE_VOLUME("正方体体积"),
    CIRCLE_PERIMETER("圆的周长"),
    CIRCLE_AREA("圆的面积");

    public String label;

    GeometryTopic(String label) {
        this.label = label;
    }
}
