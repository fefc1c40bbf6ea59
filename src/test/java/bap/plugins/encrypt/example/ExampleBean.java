/*
 * Body type the example handlers bind and echo, shaped like the tests' name, count and items JSON.
 */
package bap.plugins.encrypt.example;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExampleBean {

    private String name;

    private int count;

    private List<Item> items;

    @Getter
    @Setter
    public static class Item {

        private String name;
    }
}
