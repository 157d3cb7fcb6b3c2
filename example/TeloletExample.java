// The game engine's part: start a decode, poll progress() and status(), print the result.
// mvn -B -q test -Dtest=TeloletExample -Din=tone.wav -Dout=mono.wav -DmaxMs=1500

import com.belveria.telolet.TeloletDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeloletExample {
    @Test
    public void run() throws InterruptedException {
        TeloletDecoder.start(System.getProperty("in"), System.getProperty("out"),
                Integer.parseInt(System.getProperty("maxMs", "5000")));
        while ("busy".equals(TeloletDecoder.status())) {
            System.out.println("progress " + TeloletDecoder.progress());
            Thread.sleep(20);
        }
        System.out.println(TeloletDecoder.status());
    }
}
