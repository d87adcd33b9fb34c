package VelneRia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;

/**
 * Applies XML transforms given as commands: "TransformOptions=EXC_C14N" chooses exclusive
 * canonicalization (without comments), "Transform=&lt;xml&gt;" returns the transformed xml.
 */
public class XmlTransformer {
    private String algorithm = CanonicalizationMethod.EXCLUSIVE;

    public String transform(String command) {
        int eq = command.indexOf('=');
        String name = command.substring(0, eq);
        String value = command.substring(eq + 1);
        if (name.equals("TransformOptions")) {
            if (value.equals("EXC_C14N"))
                algorithm = CanonicalizationMethod.EXCLUSIVE;
            return "";
        }
        try {
            TransformService service = TransformService.getInstance(algorithm, "DOM");
            service.init(null);
            OctetStreamData data = (OctetStreamData) service.transform(
                    new OctetStreamData(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8))), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            data.getOctetStream().transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Transform failed: " + StringUtils.describe(e), e);
        }
    }
}
