/*
 * Builds a flat 3D card as a Group centred on its own origin. It has two identical black slabs, a
 * bold white text label, a white frame of four bars and four white cylinders at the corners. All
 * sizes come from the constructor. Each frame piece is placed by adding half the slab size to half
 * the bar width, so it sits just outside the slab edge.
 */
package renveRia.gui;

import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;
import javafx.scene.shape.Cylinder;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;

public class Shape3DCard extends Group {


    public Shape3DCard(double middleBoxWidth, double middleBoxHeight, double middleBoxDepth, double sideBoxWidth, String text, Image backTexture) {

        // Create the middle box and a second identical box
        Box box1 = new Box(middleBoxWidth, middleBoxHeight, middleBoxDepth);
        Box box2 = new Box(middleBoxWidth, middleBoxHeight, middleBoxDepth);

        // Set both boxes' material to completely black

        PhongMaterial blackMaterial = new PhongMaterial(Color.BLACK);


        // One material instance is shared by both boxes, so changing its colour later recolours
        // both.
        box1.setMaterial(blackMaterial);
        box2.setMaterial(blackMaterial);

        getChildren().addAll(box1, box2);

        // Create the text node

        Text textNode = new Text(text);
        textNode.setFont(Font.font("System", FontWeight.BOLD, FontPosture.REGULAR, 20));
        textNode.setFill(Color.WHITE);
        // Wrapping at the slab width keeps long labels within the card. The fixed shifts move the
        // text 50 units left and 2 toward the viewer (negative Z), so it lies in front of the slab
        // face.
        textNode.setWrappingWidth(middleBoxWidth);
        textNode.setTranslateX(-50);
        textNode.setTranslateY(0);
        textNode.setTranslateZ(-2);

        getChildren().addAll(textNode);


        // Create the side boxes, center them, set the border width, and apply the border material
        PhongMaterial borderMaterial = new PhongMaterial(Color.WHITE);

        // The index picks the side: 0 top, 1 bottom, 2 left, 3 right.
        for (int i = 0; i < 4; i++) {
            Box sideBox = new Box();
            sideBox.setDepth(middleBoxDepth);
            switch (i) {
                case 0: // Top
                    sideBox.setHeight(sideBoxWidth);
                    sideBox.setWidth(middleBoxWidth);
                    sideBox.setTranslateX(0);
                    // The centre offset is half the slab plus half the bar. With height 300 and
                    // bar 15, the top bar's centre is at y = -157.5, so it spans -165 to -150 and
                    // meets the slab edge at -150.
                    sideBox.setTranslateY(-middleBoxHeight / 2 - sideBoxWidth / 2);
                    break;
                case 1: // Bottom
                    sideBox.setHeight(sideBoxWidth);
                    sideBox.setWidth(middleBoxWidth);
                    sideBox.setTranslateX(0);
                    sideBox.setTranslateY(middleBoxHeight / 2 + sideBoxWidth / 2);
                    break;
                case 2: // Left
                    sideBox.setHeight(middleBoxHeight);
                    sideBox.setWidth(sideBoxWidth);
                    // The same rule applies on x: width 200 and bar 15 give centres at ±107.5. Top
                    // and bottom bars span only the slab width, which leaves the corner squares
                    // open for the cylinders.
                    sideBox.setTranslateX(-middleBoxWidth / 2 - sideBoxWidth / 2);
                    sideBox.setTranslateY(0);
                    break;
                case 3: // Right
                    sideBox.setHeight(middleBoxHeight);
                    sideBox.setWidth(sideBoxWidth);
                    sideBox.setTranslateX(middleBoxWidth / 2 + sideBoxWidth / 2);
                    sideBox.setTranslateY(0);
                    break;
            }

            sideBox.setMaterial(borderMaterial);
            getChildren().add(sideBox);
        }

        // Create rounded corners using drums
        for (int i : new int[]{-1, 1}) {
            for (int j : new int[]{-1, 1}) {
                // The radius equals the bar width and the height is fixed at 1.99. Rotating 90°
                // about X turns the cylinder's axis from Y onto Z, so it lies flat like the slab.
                Cylinder cylinder = new Cylinder(sideBoxWidth, 1.99);
                cylinder.setRotationAxis(Rotate.X_AXIS);
                cylinder.setRotate(90);
                // Centred on each slab corner at (±width/2, ±height/2), the cylinder fills the
                // open square where two bars meet with a rounded outer edge.
                cylinder.setTranslateX(i * middleBoxWidth / 2);
                cylinder.setTranslateY(j * middleBoxHeight / 2);
                cylinder.setMaterial(borderMaterial);
                getChildren().add(cylinder);
            }
        }
    }
}
