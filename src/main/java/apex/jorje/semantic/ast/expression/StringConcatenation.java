/*
 * Emits bytecode that concatenates a list of expressions into one String, and also emits string
 * constants too long for a single class-file constant. Adjacent string literals are first merged
 * up to a length limit. Up to 36 pieces are combined with nested append calls in groups of six;
 * larger lists are collected into a new String list and joined. emitLiteral splits an over-long
 * constant into chunks and sends them through the same path.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;

import com.google.common.collect.ImmutableList;

import java.nio.charset.Charset;
import java.util.List;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;

class StringConcatenation {

    /**
     * The largest argument count passed to one append call, so two levels cover at most 6 × 6 = 36
     * pieces.
     */
    private static final int BIGGEST_APPEND_SIZE = 6;
    // 64k = 65536 : 3 bytes because we are doing a rough estimation of Unicode
    private static final int ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED = 21_800;

    private final Emitter emitter;
    private final Loc loc;

    public StringConcatenation(Emitter emitter, Loc loc) {
        this.emitter = emitter;
        this.loc = loc;
    }

    public static void emitLiteral(Emitter emitter, Loc loc, String value) {
        // The cheap length test skips UTF-8 encoding for short strings; splitting happens only at
        // 65536 encoded bytes or more. At up to three bytes per char, a 21,800-char chunk stays
        // within 65,400 bytes.
        if (value.length() >= ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED
            && value.getBytes(Charset.forName("UTF-8")).length >= 65536) {
            ImmutableList.Builder<Expression> builder = ImmutableList.builder();
            // A 50,000-char value splits into chunks of 21,800, 21,800 and 6,400 chars.
            for (int startIdx = 0; startIdx < value.length(); startIdx += ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                int endIdx = Math.min(startIdx + ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED, value.length());
                Expression newExpression = new LiteralExpression(
                    (Expr.LiteralExpr) Expr._LiteralExpr(Literal._StringLiteral(loc, value.substring(startIdx, endIdx))));
                newExpression.setType(ApexTypeInfo.STRING);
                builder.add(newExpression);
            }

            StringConcatenation sc = new StringConcatenation(emitter, loc);
            // join will not re-merge these chunks: any two together exceed the limit (21,800 +
            // 6,400 = 28,200).
            sc.emit(builder.build());
        } else {
            // The constant string fits into the constant pool
            emitter.push(loc, value);
        }
    }

    public void emit(List<Expression> allExpressions) {
        List<Expression> expressions = join(allExpressions);
        // Fourteen pieces give (13 / 6) + 1 = 3 groups of 6, 6 and 2, each appended, then
        // append(3) combines them. A group of one needs no inner append.
        if (expressions.size() <= BIGGEST_APPEND_SIZE * BIGGEST_APPEND_SIZE) {
            int outerAppends = ((expressions.size() - 1) / BIGGEST_APPEND_SIZE) + 1;

            for (int i = 0; i < outerAppends; i++) {
                int last = Math.min(expressions.size(), (i + 1) * BIGGEST_APPEND_SIZE);
                int innerAppends = last - i * BIGGEST_APPEND_SIZE;

                for (int j = i * BIGGEST_APPEND_SIZE; j < last; j++) {
                    expressions.get(j).emit(emitter);
                    emitToString(expressions.get(j));
                }

                if (innerAppends > 1) {
                    emitter.emit(loc, StringMethods.append(innerAppends));
                }
            }

            if (outerAppends > 1) {
                emitter.emit(loc, StringMethods.append(outerAppends));
            }
        } else {
            // The list is created and constructed; for each piece the list reference is duplicated
            // so it survives the add. String.join then consumes the list.
            emitter.emitType(loc, NEW, CollectionTypeInfo.STRING_LIST.getByteCodeName());
            emitter.emit(loc, DUP);
            emitter.emit(loc, ObjectMethods.constructor(CollectionTypeInfo.STRING_LIST));
            for (Expression expression : expressions) {
                emitter.emit(loc, DUP);
                expression.emit(emitter);
                emitToString(expression);
                emitter.emit(loc, ListMethods.addNoReturn(ApexTypeInfo.LIST));
            }
            emitter.emit(loc, StringMethods.join());
        }
    }

    private void emitToString(Expression expression) {
        // Values not typed String are converted with valueOf before being appended or added.
        if (!expression.getType().equals(ApexTypeInfo.STRING)) {
            emitter.emit(loc, StringMethods.valueOf());
        }
    }

    private boolean isStringLiteral(Expression expression) {
        // Only literal nodes typed String are merged; computed String expressions stay separate.
        return expression instanceof LiteralExpression && expression.getType().equals(ApexTypeInfo.STRING);
    }

    private List<Expression> join(List<Expression> expressions) {
        ImmutableList.Builder<Expression> builder = ImmutableList.builder();
        int i = 0;
        while (i < expressions.size()) {
            if (isStringLiteral(expressions.get(i))) {
                StringBuilder sb = new StringBuilder();

                while (i < expressions.size() && isStringLiteral(expressions.get(i))) {
                    LiteralExpression le = (LiteralExpression) expressions.get(i);
                    String value = (String) le.getLiteral();
                    // The sb.length() guard lets a single oversized literal be taken alone, so the
                    // loop always advances. With 20,000 chars gathered, a 2,000-char literal
                    // (22,000 total) starts a new merged literal.
                    if (sb.length() > 0 && value.length() + sb.length() > ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                        // Do not join, leave to the joiner (because we have 64k limit)
                        break;
                    }
                    sb.append(value);
                    ++i;
                }

                Expression newExpression = new LiteralExpression(
                    (Expr.LiteralExpr) Expr._LiteralExpr(Literal._StringLiteral(loc, sb.toString())));
                newExpression.setType(ApexTypeInfo.STRING);
                builder.add(newExpression);
            } else {
                builder.add(expressions.get(i++));
            }
        }

        return builder.build();
    }
}
