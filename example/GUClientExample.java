/*
 * Drives one full lifecycle against the server whose base URL is args[0]. It creates a generation
 * with the option name=World, loads two template files and transforms every reference the load
 * returns. It then transforms one file against given old content, fetches the headers of another
 * and deletes the generation. The id is cut from the Location of the create answer, every later
 * call uses it, and each result is printed.
 */
import com.vd.gu.client.ResultForCreateGenerator;
import com.vd.gu.client.impl.GUClient;
import com.vd.gu.client.impl.GUClientConfiguration;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A caller's part against a generator server, e.g. {@code http://localhost:8080/}: creates a
 * generation, loads two files, transforms them and deletes the generation, printing each result.
 */
public class GUClientExample {

	public static void main(String[] args) throws Exception {
		GUClient client = new GUClient(new GUClientConfiguration(new URL(args[0]), 5000, 5000, 5000));

		OptionBean option = new OptionBean();
		option.setName("name");
		option.setValue("World");
		ResultForCreateGenerator created = client.createGenerator("hello", "1.0", Collections.singletonList(option));
		String location = created.getLocation();
		// Takes the text after the last '/', e.g. a Location ending in "/generation/abc" gives
		// "abc".
		String id = location.substring(location.lastIndexOf('/') + 1);
		System.out.println("created: " + location);

		LoadResultBean loaded = client.loadGenerator(id,
				Arrays.asList(file("greeting.txt", "Hello, ${name}!"), file("docs/readme.txt", "Made for ${name}.")));
		System.out.println("loaded: " + loaded.getReferences());

		for (Map.Entry<String, TargetContentBean> target : client.transformList(id, loaded.getReferences()).entrySet()) {
			System.out.println("transformed " + target.getKey() + ": " + target.getValue().getContent());
		}

		TargetContentBean withOld = client.transformWithOldContent(id, "greeting.txt", file("greeting.txt", "Hello, World!"));
		System.out.println("against old content: " + withOld.getContent() + " (changed: " + withOld.isChanged() + ")");

		System.out.println("headers of docs/readme.txt: " + client.transformHead(id, "docs/readme.txt"));

		// Deletion comes last, since calls with this id fail once the generation is gone.
		client.deleteGenerator(id);
		System.out.println("deleted: " + id);
	}

	private static FileBean file(String path, String content) {
		FileBean file = new FileBean();
		file.setPath(path);
		file.setContent(content);
		return file;
	}
}
