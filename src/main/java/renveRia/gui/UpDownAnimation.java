/*
 * Gives a Shape3DCard hover motion. While the pointer is over the card, it bobs 15 units below and
 * above its rest Y in an endless loop and tilts 15 degrees about an axis set by the pointer. On
 * exit it glides back to rest and returns to flat. The constructor builds every transition once
 * from a fixed rest Y, and addMouseHandlers wires them to the card and its SubScene. The rest Y
 * must therefore match the card's position when the object is built.
 */
package renveRia.gui;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.geometry.Point2D;
import javafx.geometry.Point3D;
import javafx.scene.SubScene;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

public class UpDownAnimation {

    private final Shape3DCard card;
    private final RotateTransition rotateTransition;
    private final TranslateTransition toStartTransition;
    private final SequentialTransition sequence;

    public UpDownAnimation(Shape3DCard card, double startY) {
        this.card = card;
        // A short 0.1 s rotation, restarted on each mouse move, so the tilt follows the pointer
        // with little lag.
        rotateTransition = new RotateTransition(Duration.seconds(0.1), card);
        rotateTransition.setInterpolator(Interpolator.EASE_OUT);

        toStartTransition = new TranslateTransition(Duration.seconds(0.5), card);
        toStartTransition.setInterpolator(Interpolator.EASE_OUT);
        toStartTransition.setToY(startY);

        // Create the up-down transition sequence
        TranslateTransition toDownTransition = new TranslateTransition(Duration.seconds(0.5), card);
        toDownTransition.setInterpolator(Interpolator.EASE_OUT);
        toDownTransition.setToY(startY+15);

        TranslateTransition toStart = new TranslateTransition(Duration.seconds(0.5), card);
        toStart.setInterpolator(Interpolator.EASE_IN);
        toStart.setToY(startY);

        TranslateTransition toUpTransition = new TranslateTransition(Duration.seconds(0.5), card);
        toUpTransition.setInterpolator(Interpolator.EASE_OUT);
        toUpTransition.setToY(startY - 15);

        TranslateTransition toUp = new TranslateTransition(Duration.seconds(0.5), card);
        toUp.setInterpolator(Interpolator.EASE_IN);
        toUp.setToY(startY);


        // The loop runs down 15, back, up 15, back, each step 0.5 s, for a 2 s cycle. A cycle
        // count of -1 equals Animation.INDEFINITE, so it repeats until stopped.
        sequence = new SequentialTransition(toDownTransition, toStart, toUpTransition, toUp);
        sequence.setCycleCount(-1);
    }

    public void addMouseHandlers(SubScene subScene) {

        subScene.setOnMouseMoved(event -> onMouseMoved(event, subScene));

        card.setOnMouseEntered(event -> {
            onMouseMoved(event, subScene); // Trigger mouse moved event
            // The return glide is stopped first so it does not compete with the bobbing over
            // translateY.
            toStartTransition.stop();
            sequence.play();
        });

        card.setOnMouseExited(event -> {
            sequence.stop();
            // The bob stops wherever it is, and the return glide starts from that point.
            toStartTransition.play();
            rotateTransition.stop();
            // Angle 0 about the last axis brings the card back to flat.
            rotateTransition.setToAngle(0);
            rotateTransition.play();
        });

        // Rotate the card towards the mouse position when the mouse moves inside the card
        card.setOnMouseMoved(event -> onMouseMoved(event, subScene));
    }

    private void onMouseMoved(MouseEvent event, SubScene subScene) {
        Point2D mouseLocation = subScene.sceneToLocal(event.getSceneX(), event.getSceneY());
        // Measures the pointer's offset from the SubScene centre, scaled to -1..1 on each axis.
        // The vertical offset becomes the axis's x part and the reversed horizontal offset its y
        // part. For example, the top centre gives axis (-1, 0, 0) and the middle of the right edge
        // gives (0, -1, 0).
        double xPercent = (mouseLocation.getY() - subScene.getHeight() / 2) / (subScene.getHeight() / 2);
        double yPercent = (subScene.getWidth() / 2 - mouseLocation.getX()) / (subScene.getWidth() / 2);
        rotateTransition.stop();
        rotateTransition.setAxis(new Point3D(xPercent, yPercent, 0));
        rotateTransition.setToAngle(15);
        rotateTransition.play();
    }

}
