package VelneRia;

/**
 * A named parameter such as "@p1", whose value comes from the command's parameters.
 */
public class ParameterExpression extends SqlExpression {
    private final String name;

    public ParameterExpression(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
