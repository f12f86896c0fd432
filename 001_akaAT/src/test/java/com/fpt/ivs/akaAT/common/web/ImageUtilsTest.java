/*
 * Draws a white 200 by 120 screen with a red circle and a blue rectangle, cuts a piece out of it,
 * and draws an unrelated green and magenta image. All three are written as PNG files under a
 * class-wide temporary folder. The tests check that findImage and compareImages both find the
 * piece on the screen and both miss the other image.
 */
package com.fpt.ivs.akaAT.common.web;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilsTest {
    @TempDir
    static Path dir;
    static String screen, part, other;

    @BeforeAll
    static void images() throws Exception {
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 120);
        g.setColor(Color.RED);
        g.fillOval(30, 20, 40, 40);
        g.setColor(Color.BLUE);
        g.fillRect(120, 60, 50, 30);
        screen = write(img, "screen.png");
        // The 70 by 50 piece taken from (110, 50) reaches to (180, 100), so it holds the whole
        // blue rectangle from (120, 60) to (170, 90).
        part = write(img.getSubimage(110, 50, 70, 50), "part.png");
        BufferedImage o = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        g = o.createGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 40, 40);
        g.setColor(Color.MAGENTA);
        g.fillOval(5, 5, 30, 30);
        other = write(o, "other.png");
    }

    /**
     * Saves the image as PNG in the shared temporary folder and returns its path, the form
     * ImageUtils takes.
     */
    static String write(BufferedImage img, String name) throws Exception {
        File f = dir.resolve(name).toFile();
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    @Test
    void imageInsideTheScreenIsFound() throws Exception {
        assertTrue(new ImageUtils().findImage(screen, part));
        assertTrue(new ImageUtils().compareImages(screen, part));
    }

    @Test
    void imageNotInTheScreenIsMissing() throws Exception {
        assertFalse(new ImageUtils().findImage(screen, other));
        assertFalse(new ImageUtils().compareImages(screen, other));
    }
}
